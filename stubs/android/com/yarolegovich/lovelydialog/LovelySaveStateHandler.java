/*
 * Stand-in for LovelySaveStateHandler of the lovely-dialog library (com.yarolegovich:lovely-dialog),
 * which no registry here serves. The app only creates one and hands it to its dialogs; nothing
 * saves or restores a dialog through it.
 */
package com.yarolegovich.lovelydialog;

public class LovelySaveStateHandler {
}
