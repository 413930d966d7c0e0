package kd.bos.bec.api;

import java.util.List;
import java.util.Map;

import kd.bos.bec.model.KDBizEvent;

/** Stand-in for the host platform's business-event plug-in: who receives a message, and the link it carries. */
public interface IEventServicePlugin {

    Map<String, List<Long>> calculateUserIds(KDBizEvent evt);

    default Map<String, String> buildBillUrl(KDBizEvent evt) {
        return null;
    }
}
