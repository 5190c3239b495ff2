/*
 * Builds help content as titled sections of items, each pairing a title and subtitle with a tap
 * action. The add calls chain, and each Item turns its loosely typed action object into a
 * Consumer<Activity> once, at construction, through Action.resolve. performAction later runs that
 * consumer against the current activity. Resolution picks a launch strategy from the object's
 * runtime type. It checks that some activity can handle the resulting Intent before starting it,
 * and it lets email actions through only when the stored credentials are valid.
 */
package com.calravel.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.common.base.MoreObjects;
import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.func.Consumer;
import com.calravel.component.ExternalLink;
import com.calravel.model.entity.EmailData;
import com.calravel.pra.common.Intents;
import com.calravel.utils.DialogUtils;

import java.util.ArrayList;

public class HelpSection {

    public final String title;
    /**
     * Starts with room for five items and grows as needed; the order of add calls is the index
     * order that getItem uses.
     */
    private final ArrayList<Item> items = new ArrayList<>(5);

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

    /**
     * Returns this so a section can be built in one chained expression.
     */
    public HelpSection add(Item item) {
        items.add(item);
        return this;
    }

    public HelpSection add(String title, String subtitle, Object action) {
        return add(new Item(title, subtitle, action));
    }

    /**
     * The index must be 0 to size()-1, otherwise ArrayList throws IndexOutOfBoundsException.
     */
    public Item getItem(int i) {
        return items.get(i);
    }

    public int size() {
        return items.size();
    }

    public static class Item {
        public final String title;
        public final String subtitle;
        /**
         * Null when the action object matched no supported type; performAction then does nothing.
         */
        private final Consumer<Activity> action;

        public Item(String title, String subtitle, Object action) {
            this.title = title;
            this.subtitle = subtitle;
            this.action = Action.resolve(action);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper("Help.Item")
                    .addValue(title).addValue(subtitle)
                    .add("action", action)
                    .toString();
        }


        public void performAction(Activity activity) {
            if (action != null) {
                action.accept(activity);
            }
        }
    }

    public static class Action {

        /**
         * Checks run in order and the first match wins, so an object of several listed types gets
         * the earliest branch; anything unmatched, including null, yields null.
         */
        public static Consumer<Activity> resolve(Object action) {
            if (action instanceof Intent) {
                return (activity) -> {
                    Intent intent = (Intent) action;
                    // The Intent is checked when the item is tapped; if no installed activity
                    // resolves it, a toast is shown instead of starting it.
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(intent);
                    } else {
                        // some message to the user
                        App.toast("Can't handle action.");
                    }
                };
            } else if (action instanceof Class) {
                // A Class becomes an explicit Intent for that component, built with the tapping
                // activity as context.
                return (activity) -> {
                    Class<?> type = (Class<?>) action;
                    Intent intent = new Intent(activity, type);
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(intent);
                    } else {
                        // some message to the user
                        App.toast("Can't handle action.");
                    }
                };
            } else if (action instanceof Uri) {
                return (activity) -> {
                    // A Uri opens with ACTION_VIEW in whatever app handles it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, (Uri) action);
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(intent);
                    } else {
                        // some message to the user
                        App.toast("Can't handle action.");
                    }
                };
            } else if (action instanceof ExternalLink) {
                return (activity) -> {
                    Intent intent = ((ExternalLink) action).intent();
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(intent);
                    } else {
                        // some message to the user
                        App.toast("Can't handle action.");
                    }
                };
            } else if (action instanceof EmailData) {

                return (activity) -> {
                    EmailData emailData = (EmailData) action;
                    // Email is only composed when the credentials provider accepts the stored
                    // credentials; otherwise the account_information_blank error dialog is shown.
                    if (App.getSettings().getCredentialsProvider().isValidCredentials()) {
                        sendEmail(activity, emailData);
                    } else {
                        DialogUtils.showErrorDialog(activity, R.string.account_information_blank);
                    }
                };

            } else if (action instanceof Consumer) {
                // Used as is; the cast to Consumer<Activity> is unchecked.
                return (Consumer<Activity>) action;
            }
            return null;
        }

        private static void sendEmail(Activity activity, EmailData emailData) {
            Intent emailIntent = Intents.email(
                    emailData.getMessage(),
                    emailData.getRecipients(),
                    emailData.getCc(),
                    emailData.getSubject(),
                    null);
            // The chooser wraps this email Intent, which carries FLAG_ACTIVITY_NEW_TASK.
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(
                    Intent.createChooser(emailIntent, activity.getString(R.string.email_send)));
        }
    }
}
