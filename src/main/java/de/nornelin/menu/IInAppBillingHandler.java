package de.nornelin.menu;

/**
 * In-app billing; this build has none (FactoryImpl.createInAppBillingHandler returns null).
 */
public interface IInAppBillingHandler {
}
