// Stand-in for the host IDE's AbstractDialog: a JFace dialog whose subclass builds its container,
// then registers its listeners and fills its input once the controls exist.
package com.evvania.katalon.composer.components.impl.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractDialog extends Dialog {

    protected AbstractDialog(Shell parentShell) {
        super(parentShell);
    }

    public abstract String getDialogTitle();

    protected abstract void registerControlModifyListeners();

    protected abstract void setInput();

    protected abstract Control createDialogContainer(Composite parent);

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(getDialogTitle());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        createDialogContainer(area);
        return area;
    }

    @Override
    public void create() {
        super.create();
        registerControlModifyListeners();
        setInput();
    }
}
