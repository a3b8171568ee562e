package zalvolin.android.powersearch.helpers;

/**
 * Default CounterMap implementation.
 */
class DefaultCounterMap extends HashCounterMap {
}
