/*
 * Stands in for the app's backend API server: the endpoints of the wallet: balance, history, withdraw, transfer, recharge, pay password, coupons.
 */
package com.velvato.stubs.backend;

class WalletApi {

    static void init() {
    }
}
