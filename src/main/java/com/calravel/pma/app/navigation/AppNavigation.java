/*
 * Creates one Router and exposes it together with the NavigatorHolder taken from that same router.
 */
package com.calravel.pma.app.navigation;

public class AppNavigation {
    private final Router router = new Router();
    private final NavigatorHolder navigatorHolder;

    public AppNavigation() {
        navigatorHolder = router.navigationHolder;
    }

    public Router getRouter() {
        return router;
    }
    public NavigatorHolder getNavigatorHolder() {
        return navigatorHolder;
    }
}
