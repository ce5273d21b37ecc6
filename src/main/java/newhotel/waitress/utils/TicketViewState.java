/*
 * Selects what a ticket view shows: products, orders, or all.
 */
package newhotel.waitress.utils;

public enum TicketViewState {
    State_Products, State_Orders, State_All
}
