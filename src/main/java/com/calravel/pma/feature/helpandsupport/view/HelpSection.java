/*
 * Holds one titled group of help rows and turns each row's loosely typed action into a callback
 * that takes an activity. An Item resolves its action once, when it is built, through
 * Action.resolve. That method matches the object's type to a way of starting an intent, sending
 * email or navigating. The fragment builds sections with the chaining add methods and later calls
 * performAction on the item that was clicked.
 */
package com.calravel.pma.feature.helpandsupport.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.common.base.MoreObjects;
import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.func.Consumer;
import com.calravel.commons.funx.Funx;
import com.calravel.component.ExternalLink;
import com.calravel.model.entity.EmailData;
import com.calravel.pma.app.navigation.NavigationRequest;
import com.calravel.pra.common.Intents;
import com.calravel.utils.DialogUtils;

import java.util.ArrayList;

public class HelpSection {
    // region Data
    public final String title;
    private final ArrayList<Item> items = new ArrayList<>(5);
    
    // endregion

    HelpSection(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "HelpSection{" +
               "title='" + title + '\'' +
               ", items=" + items +
               '}';
    }

    public static class Item {
        public final String title;
        public final String subtitle;

        // region Runtime Info
        private final Consumer<Activity> action;

        // endregion

        public Item(String title, String subtitle, Object action) {
            this.title = title;
            this.subtitle = subtitle;
            // Resolved once here, so an action of an unsupported type leaves action null and the
            // row does nothing when clicked.
            this.action = Action.resolve(action);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper("Help.Item")
                    .addValue(title)
                    .addValue(subtitle)
                    .add("action", action)
                    .toString();
        }

        public void performAction(Activity context) {
            if (action != null) action.accept(context);
        }
    }

    public static class Action {
        // region Creation

        public static Consumer<Activity> resolve(Object action) {
            // Types are tried in the listed order and the first match wins; an object that matches
            // none of them gives null.
            return Funx.<Object, Consumer<Activity>>match(action)
                  .is(Intent.class).yield(intent   -> context -> startIntent(context, intent))
                  .is(Class.class).yield(activity  -> context -> startIntent(context, new Intent(context, activity)))
                  .is(Uri.class).yield(uri         -> context -> startIntent(context, new Intent(Intent.ACTION_VIEW, uri)))
                  .is(ExternalLink.class).yield(x  -> context -> startIntent(context, x.intent()))
                  .is(EmailData.class).yield(x -> context  -> {
                    // Credentials are checked at click time, not when the item is built, so an
                    // item made before login can still send after it.
                    boolean isCredentialsExists = App.getSettings().getCredentialsProvider().isValidCredentials();
                    if (isCredentialsExists) {
                        sendEmail(context, x);
                    } else {
                        DialogUtils.showErrorDialog(context, R.string.account_information_blank);
                    }})
                  .is(Consumer.class).yield(x      -> (Consumer<Activity>) x)
                  .is(NavigationRequest.class).yield(x -> context -> App.ctx().getNavigation().getRouter().navigate(x))
                  .toJavaOptional().orElse(null);
        }

        // endregion

        // region Runtime

        private static void startIntent(Activity activity, Intent intent) {
            // Starting the intent only after resolveActivity finds a handler avoids
            // ActivityNotFoundException; otherwise a toast is shown.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            } else {
                App.toast("Can't handle action.");
            }
        }

        private static void sendEmail(Activity context, EmailData data) {
            Intent intent = Intents.email(data.getMessage(), data.getRecipients(), data.getCc(), data.getSubject(), null);
            // The flag goes on the email intent itself, which is then wrapped in a chooser before
            // it is started.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.email_send)));
        }
        
        // endregion
    }

    // region Interface
    
    public HelpSection add(Item item) {
        // Returns this so that calls can be chained while a section is built.
        items.add(item);
        return this;
    }

    public HelpSection add(String title, String subtitle, Object action) {
        return add(new Item(title, subtitle, action));
    }
    public Item getItem(int index) {
        return this.items.get(index);
    }

    public int size() {
        return items.size();
    }

    // endregion
}
