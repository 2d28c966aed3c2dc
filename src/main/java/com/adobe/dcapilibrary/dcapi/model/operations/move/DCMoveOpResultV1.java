package com.adobe.dcapilibrary.dcapi.model.operations.move;

import com.adobe.dcapilibrary.dcapi.model.DCAPIBaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The result of a move. */
public class DCMoveOpResultV1 extends DCAPIBaseResponse {
}
