package kd.scm.pds.common.comptpl;

import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;

/**
 * Replacement for the sourcing module's component-template context: what the host's bill screen
 * hands a component-template service (the bill's view, its page cache, the before-operation event).
 */
public class PdsCompTplContext {

    private final IFormView view;
    private final Map<String, String> pageCache;
    private final BeforeDoOperationEventArgs beforeDoOperationEventArgs;

    public PdsCompTplContext(IFormView view, Map<String, String> pageCache, BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        this.view = view;
        this.pageCache = pageCache;
        this.beforeDoOperationEventArgs = beforeDoOperationEventArgs;
    }

    public IFormView getView() {
        return view;
    }

    public Map<String, String> getPageCache() {
        return pageCache;
    }

    public BeforeDoOperationEventArgs getBeforeDoOperationEventArgs() {
        return beforeDoOperationEventArgs;
    }
}
