package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType.Property;
import kd.bos.db.Store;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;

/**
 * Stand-in for the host platform's form view, opened from a show parameter with a data model built
 * from that form's metadata (a bill opened on a stored key shows that bill). It keeps for the
 * caller what the screen would show: control visibility, forms shown, tip notifications and the
 * operations invoked. An operation succeeds unless the caller said it fails; a save that succeeds
 * stores the form's data, as the host's save operation does once its checks pass.
 */
public class FormView implements IFormView {

    private final FormShowParameter parameter;
    private final AbstractFormDataModel model;
    private final Map<String, Object> controls = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> tipNotifications = new ArrayList<>();
    private final List<String> invokedOperations = new ArrayList<>();
    private final Set<String> failingOperations = new HashSet<>();

    public FormView(FormShowParameter parameter) {
        this.parameter = parameter;
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        DynamicObject data = pk == null ? null : Store.load(parameter.getFormId(), pk);
        this.model = new AbstractFormDataModel(data != null ? data
                : new DynamicObject(EntityMetadataCache.getDataEntityType(parameter.getFormId())));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> {
            Property p = model.getDataEntity().getDataEntityType().getProperties().get(k);
            return p != null && p.isEntry() ? new EntryGrid(k, this) : new Label(k, this);
        });
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public void updateView(String key) {
        // the model is what the screen shows; nothing to redraw
    }

    @Override
    public void setVisible(Boolean isVisible, String... keys) {
        for (String key : keys) {
            visible.put(key, isVisible);
        }
    }

    /** Visibility of a control; a control never set is visible. */
    public boolean isVisible(String key) {
        return visible.getOrDefault(key, Boolean.TRUE);
    }

    @Override
    public void showTipNotification(String message) {
        tipNotifications.add(message);
    }

    public List<String> getTipNotifications() {
        return tipNotifications;
    }

    @Override
    public void showForm(FormShowParameter shown) {
        shownForms.add(shown);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        invokedOperations.add(operateKey);
        OperationResult result = new OperationResult();
        result.setSuccess(!failingOperations.contains(operateKey));
        if (result.isSuccess() && "save".equals(operateKey)) {
            Store.save(model.getDataEntity(true));
        }
        return result;
    }

    public List<String> getInvokedOperations() {
        return invokedOperations;
    }

    /** The caller's say: this operation fails on this view. */
    public void failOperation(String operateKey) {
        failingOperations.add(operateKey);
    }
}
