// Stand-in for the host IDE's FieldEditorPreferencePageWithHelp: a plain JFace field editor page.
package com.evvania.katalon.composer.components.dialogs;

import org.eclipse.jface.preference.FieldEditorPreferencePage;

public abstract class FieldEditorPreferencePageWithHelp extends FieldEditorPreferencePage {
}
