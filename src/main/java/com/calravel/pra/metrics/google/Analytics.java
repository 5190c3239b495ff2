/*
 * Declares each analytics event as a method. The @Event value names the event, and the arguments
 * are either @Param-annotated parameters or one parameter object whose @Param fields become event
 * parameters. Callers get an implementation from a Provider such as Dynamic, whose proxy reads
 * these annotations.
 */
package com.calravel.pra.metrics.google;

@SuppressWarnings("unused")
public interface Analytics {
    @Event("screen_view")
    void screenView(@Param("screen_class") String screenClass,
                    @Param("screen_name") String screenName);

    @Event("pma_open_on_demand_item")
    void openOnDemandItem(OpenOnDemandItemParams params);

    @Event("pma_open_section_item")
    void openSectionItem(OpenSectionItemParams params);

    @Event("pma_notification_open")
    void notificationOpen(NotificationOpenParams params);

    @Event("pma_notifications_accepted")
    void notificationAccepted();

    @Event("pma_notifications_declined")
    void notificationDeclined();

    @Event("pma_underwriting_impression")
    void underwritingImpression(UnderwritingOpParams params);

    @Event("pma_underwriting_click")
    void underwritingClick(UnderwritingOpParams params);

    @Event("pma_underwriting_skip")
    void underwritingSkip(UnderwritingOpParams params);

    /**
     * Supplies Analytics implementations; Dynamic builds a new proxy on each get().
     */
    interface Provider {
        Analytics get();
    }
}
