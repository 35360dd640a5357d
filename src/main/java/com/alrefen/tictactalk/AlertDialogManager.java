/*
 * Declares a public class with no fields and no methods.
 */
package com.alrefen.tictactalk;

public class AlertDialogManager {
}
