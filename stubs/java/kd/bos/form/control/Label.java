package kd.bos.form.control;

import kd.bos.form.IFormView;

/** Stand-in for the host platform's label: keeps its text. */
public class Label extends Control {

    private String text;

    public Label(String key, IFormView view) {
        super(key, view);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
