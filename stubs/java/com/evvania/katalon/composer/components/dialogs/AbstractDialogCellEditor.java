// Stand-in for the host IDE's AbstractDialogCellEditor: a JFace DialogCellEditor.
package com.evvania.katalon.composer.components.dialogs;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractDialogCellEditor extends DialogCellEditor {

    public AbstractDialogCellEditor(Composite parent) {
        super(parent);
    }

    protected Shell getParentShell() {
        return getControl().getShell();
    }
}
