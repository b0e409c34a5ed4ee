/*
 * A class with no members; an instance holds no state and offers no behaviour of its own.
 */
package com.syvero.toonauth.authentication.model;

public class SettingRealNamePhotoModel {
}
