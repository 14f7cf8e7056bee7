/*
 * Stands in for the app's backend API server: the endpoints of finding experts, free questions and preset answers.
 */
package com.velvato.stubs.backend;

class QuestionApi {

    static void init() {
    }
}
