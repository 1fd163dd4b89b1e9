/*
 * Abstract base that implements SheetListener and adds no members.
 */
package sidesheet;

public abstract class AbstractSheetListener implements SheetListener {}
