package com.lanvevio.master.models.workerOrder;

import java.io.Serializable;

/**
 * Element of WorkerModel.attr; the app reads none of its fields.
 */
public class WorkerAttrListModel implements Serializable {
}
