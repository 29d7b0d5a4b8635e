package com.galravio.company.interfas;

import org.json.JSONObject;

/** A tap on an alarm type's switch, with the entry as it was before the tap. */
public interface PushAlarmID {
    /**
     * obj is the adapter's own entry, so changing it changes the list's data.
     */
    void state(JSONObject obj);
}
