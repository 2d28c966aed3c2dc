/*
 * Two callbacks an implementer receives to show or hide rename and edit-menu controls.
 */
package com.adobe.creativesdk.foundation.internal.storage.controllers.edit;

public interface IAdobeActionButtonController {
    void setRenameButtonVisibilty(boolean isEnabled);
    void handleEditActionMenuVisibilty(boolean isVisible);
}
