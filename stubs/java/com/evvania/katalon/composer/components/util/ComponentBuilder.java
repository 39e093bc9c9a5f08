// Stand-in for the host IDE's ComponentBuilder: a fluent builder over SWT widgets and GridData with
// only the calls the plug-in makes. The widget is created at once; each call adjusts it.
package com.evvania.katalon.composer.components.util;

import java.util.Map;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class ComponentBuilder<T extends Control> {

    private final T control;

    private final GridData gridData = new GridData();

    private ComponentBuilder(T control) {
        this.control = control;
        control.setLayoutData(gridData);
    }

    public static ComponentBuilder<Composite> gridContainer(Composite parent) {
        return gridContainer(parent, 1);
    }

    public static ComponentBuilder<Composite> gridContainer(Composite parent, int columns) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(columns, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        return new ComponentBuilder<>(composite);
    }

    public static ComponentBuilder<Label> label(Composite parent) {
        return new ComponentBuilder<>(new Label(parent, SWT.NONE));
    }

    public static ComponentBuilder<Label> emptyCell(Composite parent) {
        return label(parent);
    }

    public static ComponentBuilder<Label> separator(Composite parent) {
        return new ComponentBuilder<>(new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL)).fillHorizontal();
    }

    public static ComponentBuilder<Link> link(Composite parent) {
        return new ComponentBuilder<>(new Link(parent, SWT.WRAP));
    }

    public static ComponentBuilder<Button> button(Composite parent) {
        return new ComponentBuilder<>(new Button(parent, SWT.PUSH));
    }

    public static ComponentBuilder<Button> radio(Composite parent) {
        return new ComponentBuilder<>(new Button(parent, SWT.RADIO));
    }

    public static ComponentBuilder<Button> checkBox(Composite parent) {
        return new ComponentBuilder<>(new Button(parent, SWT.CHECK));
    }

    /** A "?" button that opens the help URL. */
    public static ComponentBuilder<Button> helpButton(Composite parent, String url) {
        ComponentBuilder<Button> builder = button(parent).text("?").onClick(event -> ComponentUtil.triggerLink(url));
        builder.control.setToolTipText(url);
        return builder;
    }

    public static ComponentBuilder<Combo> comboBox(Composite parent, int style) {
        return new ComponentBuilder<>(new Combo(parent, style));
    }

    public static ComponentBuilder<Text> textArea(Composite parent, int style) {
        return new ComponentBuilder<>(new Text(parent, SWT.MULTI | SWT.WRAP | style));
    }

    public ComponentBuilder<T> text(String text) {
        if (control instanceof Button button) {
            button.setText(text);
        } else if (control instanceof Link link) {
            link.setText(text);
        } else {
            ((Label) control).setText(text);
        }
        return this;
    }

    public ComponentBuilder<T> bold() {
        control.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        return this;
    }

    /** Lists the map's keys. */
    public ComponentBuilder<T> options(Map<String, String> options) {
        ((Combo) control).setItems(options.keySet().toArray(new String[0]));
        return this;
    }

    public ComponentBuilder<T> select(int index) {
        ((Combo) control).select(index);
        return this;
    }

    public ComponentBuilder<T> onSelection(Listener listener) {
        control.addListener(SWT.Selection, listener);
        return this;
    }

    public ComponentBuilder<T> onClick(Listener listener) {
        return onSelection(listener);
    }

    public ComponentBuilder<T> onChange(Listener listener) {
        return onSelection(listener);
    }

    public ComponentBuilder<T> rows(int rows) {
        gridData.heightHint = rows * ((Text) control).getLineHeight();
        return this;
    }

    public ComponentBuilder<T> autoSelect() {
        control.addListener(SWT.FocusIn, event -> ((Text) control).selectAll());
        return this;
    }

    public ComponentBuilder<T> hide() {
        control.setVisible(false);
        gridData.exclude = true;
        return this;
    }

    public ComponentBuilder<T> margin(int margin) {
        return margin(margin, margin);
    }

    public ComponentBuilder<T> margin(int marginHeight, int marginWidth) {
        GridLayout layout = (GridLayout) ((Composite) control).getLayout();
        layout.marginHeight = marginHeight;
        layout.marginWidth = marginWidth;
        return this;
    }

    public ComponentBuilder<T> gridVerticalSpacing(int spacing) {
        ((GridLayout) ((Composite) control).getLayout()).verticalSpacing = spacing;
        return this;
    }

    public ComponentBuilder<T> autoWidth(int width) {
        gridData.widthHint = width;
        return this;
    }

    public ComponentBuilder<T> height(int height) {
        gridData.heightHint = height;
        return this;
    }

    public ComponentBuilder<T> fill() {
        gridData.horizontalAlignment = SWT.FILL;
        gridData.verticalAlignment = SWT.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        return this;
    }

    public ComponentBuilder<T> fillHorizontal() {
        gridData.horizontalAlignment = SWT.FILL;
        gridData.grabExcessHorizontalSpace = true;
        return this;
    }

    public ComponentBuilder<T> left() {
        gridData.horizontalAlignment = SWT.BEGINNING;
        return this;
    }

    public ComponentBuilder<T> right() {
        gridData.horizontalAlignment = SWT.END;
        return this;
    }

    public ComponentBuilder<T> top() {
        gridData.verticalAlignment = SWT.TOP;
        return this;
    }

    public ComponentBuilder<T> horizontalIndent(int indent) {
        gridData.horizontalIndent = indent;
        return this;
    }

    public ComponentBuilder<T> groupIndent() {
        return horizontalIndent(15);
    }

    public ComponentBuilder<T> verticalIndent(int indent) {
        gridData.verticalIndent = indent;
        return this;
    }

    public ComponentBuilder<T> colSpan(int columns) {
        gridData.horizontalSpan = columns;
        return this;
    }

    public T build() {
        return control;
    }
}
