/* Stand-in for the base mod teldavo_cultivation's ClientSwordFlightStates (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.client;

public class ClientSwordFlightStates {
    public static class State {
    }
}
