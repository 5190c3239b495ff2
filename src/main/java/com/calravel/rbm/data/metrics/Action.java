/*
 * Models a metrics action as a type plus a detail. Type<D> ties each named type to the kind of
 * detail it accepts, so as() only compiles with a matching detail. The four audio types take Audio
 * values and UserAction takes User values. Outside code gets Action instances only through as().
 */
package com.calravel.rbm.data.metrics;

public class Action {

    /**
     * Instances exist only as the constants below, because the constructor is private. The generic
     * parameter D is never stored; it only restricts as().
     */
    public static final class Type<D extends Action.Detail> {

        public final String name;

        private Type(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

        public static final Type<Audio> OnDemand = new Type<>("OnDemand");

        public static final Type<Audio> LiveStream = new Type<>("LiveStream");

        public static final Type<Audio> StationNews = new Type<>("StationNews");

        public static final Type<Audio> StationVideo = new Type<>("StationVideo");

        public static final Type<User> UserAction = new Type<>("UserAction");

        /**
         * For example, OnDemand.as(Audio.StartAudio) compiles, but OnDemand.as(User.SelectHelp)
         * does not.
         */
        public Action as(D detail) {
            return new Action(this, detail);
        }

    }

    /**
     * The wildcard type is needed because one field holds types with different detail kinds.
     */
    public final Action.Type<?> type;

    public final Action.Detail detail;

    protected Action(Action.Type<?> type, Detail detail) {
        this.type = type;
        this.detail = detail;
    }

    /**
     * Redeclaring toString() ties details to their text form. For the enums below this is the
     * constant name.
     */
    public interface Detail {
        @Override
        String toString();
    }

    public enum Audio implements Detail {
        NoAudio, NoChange, StartAudio, PauseAudio, StopAudio
    }

    public enum User implements Detail {
        SelectStationNews,
        SelectStationVideo,
        SelectLive,
        SelectOnDemand,
        SelectSleep,
        SelectDonation,
        SelectMemberBenefits,
        SelectLargeVisualAd,
        SelectBannerAd,
        SelectHeaderStation,
        SelectHeaderPledge,
        SelectHeaderShare,
        SelectHeaderBookmark,
        SelectMemberBenefitsCoupon,
        SelectMemberBenefitsBusiness,
        SelectMemberBenefitsBrowse,
        SelectMemberBenefitsSuggest,
        NewDevice,
        SelectBookmark,
        SelectSearch,
        SelectHelp,
        SelectAlarm,
    }

}
