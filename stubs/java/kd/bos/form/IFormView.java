package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;

/** Stand-in for the host platform's form view. */
public interface IFormView {

    <T> T getControl(String key);

    IDataModel getModel();

    void updateView(String key);

    void setVisible(Boolean visible, String... keys);

    void showTipNotification(String message);

    void showForm(FormShowParameter parameter);

    FormShowParameter getFormShowParameter();

    OperationResult invokeOperation(String operateKey);
}
