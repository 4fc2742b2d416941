/*
 * Declares a class with one private method taking a token string; the method body is empty.
 */
package com.lorvalor.tia.myfirebase;

public class MyFirebaseInstanceIDService {

    private void storeRegIdInPref(String token) {

    }


}
