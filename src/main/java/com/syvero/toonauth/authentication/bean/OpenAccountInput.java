/*
 * A request body with no fields; an instance carries no data of its own.
 */
package com.syvero.toonauth.authentication.bean;

public class OpenAccountInput {
}
