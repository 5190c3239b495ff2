// Injected into the pages of the Allegiance member login (AllegswMembershipWebLoginActivity): a signed-in member's
// page names the account in its meta data (<meta name="account-name" content="...">), which goes to the app
// (AndroidInterface.onDataFound). The app runs it as one line: every statement ends with a semicolon.
(function () {
    var meta = document.querySelector('meta[name="account-name"]');
    if (meta && meta.getAttribute('content')) {
        AndroidInterface.onDataFound(meta.getAttribute('content'));
    }
})();
