// Injected into the pages of the PBS account login (PassportCheckActivity): when a form is sent, hands its fields
// but the passwords to the app as lines "name", "value", "name", "value"... (AndroidInterface.onFormSubmit).
// The app runs it as one line: every statement ends with a semicolon.
(function () {
    var forms = document.getElementsByTagName('form');
    for (var i = 0; i < forms.length; i++) {
        if (forms[i].getAttribute('data-app-reads')) {
            continue;
        }
        forms[i].setAttribute('data-app-reads', 'true');
        forms[i].addEventListener('submit', function (event) {
            var lines = [];
            var fields = event.target.elements;
            for (var j = 0; j < fields.length; j++) {
                if (fields[j].name && fields[j].type !== 'password') {
                    lines.push(fields[j].name, fields[j].value);
                }
            }
            AndroidInterface.onFormSubmit(lines.join('\n'));
        });
    }
})();
