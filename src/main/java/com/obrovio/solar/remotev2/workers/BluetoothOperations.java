/*
 * Declares an empty public class with no fields or methods.
 */
package com.obrovio.solar.remotev2.workers;

public class BluetoothOperations {

}
