package kd.bos.form.control;

import kd.bos.form.IFormView;

/** Stand-in for the host platform's form control: a key on a view. */
public class Control {

    private final String key;
    private final IFormView view;

    public Control(String key, IFormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }

    public IFormView getView() {
        return view;
    }
}
