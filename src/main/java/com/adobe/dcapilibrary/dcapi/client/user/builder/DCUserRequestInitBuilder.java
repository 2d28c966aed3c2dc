package com.adobe.dcapilibrary.dcapi.client.user.builder;

import com.adobe.dcapilibrary.dcapi.model.DCRequestInit;

/** Base of the builders of the "users" operations. */
public abstract class DCUserRequestInitBuilder<T extends DCUserRequestInitBuilder<T>> extends DCRequestInit.DCRequestInitBuilder<T> {
}
