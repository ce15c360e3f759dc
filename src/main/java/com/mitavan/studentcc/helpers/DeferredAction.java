/*
 * Runnable that passes its stored string to one of two HostelDataHelper methods, chosen by the
 * mode fixed at construction. Modes 0 and 2 call runPrimaryAction; mode 1 and every other value
 * call runSecondaryAction. The owner and argument are captured at creation and read only when run.
 */
package com.mitavan.studentcc.helpers;

public final class DeferredAction implements Runnable {
    public final int mode;
    public final HostelDataHelper owner;
    public final String argument;

    public DeferredAction(HostelDataHelper hostelDataHelper, String str, int i) {
        this.mode = i;
        this.owner = hostelDataHelper;
        this.argument = str;
    }

    @Override
    public final void run() {
        int i = this.mode;
        String str = this.argument;
        HostelDataHelper hostelDataHelper = this.owner;
        switch (i) {
            case 0:
                hostelDataHelper.runPrimaryAction(str);
                return;
            case 1:
                hostelDataHelper.runSecondaryAction(str);
                return;
            case 2:
                hostelDataHelper.runPrimaryAction(str);
                return;
            default:
                hostelDataHelper.runSecondaryAction(str);
                return;
        }
    }
}
