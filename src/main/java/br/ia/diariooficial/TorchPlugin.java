/*
 * Exposes the torch to JavaScript as "Torch" with enable, disable and isAvailable. Each call looks
 * up a camera with flash through the same helper, and nothing is cached between calls. enable and
 * disable switch torch mode on that camera and then resolve or reject the call. isAvailable always
 * resolves with a boolean.
 */
package br.ia.diariooficial;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "Torch")
public class TorchPlugin extends Plugin {

    /**
     * Makes two passes over the camera list. The first returns the first back-facing camera with
     * flash, and the second returns any camera with flash. With front "1" and back "0" both having
     * flash, it returns "0" even when "1" is listed first. A null result means no flash at all.
     */
    private String cameraComFlash(CameraManager cm) throws Exception {
        // Prefere a camera traseira (flash).
        for (String id : cm.getCameraIdList()) {
            CameraCharacteristics chars = cm.getCameraCharacteristics(id);
            Boolean flash = chars.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            Integer facing = chars.get(CameraCharacteristics.LENS_FACING);
            // The null check on facing comes before the comparison, so a missing LENS_FACING
            // cannot cause an unboxing exception.
            if (Boolean.TRUE.equals(flash) && facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                return id;
            }
        }
        // Fallback: qualquer camera com flash.
        for (String id : cm.getCameraIdList()) {
            CameraCharacteristics chars = cm.getCameraCharacteristics(id);
            if (Boolean.TRUE.equals(chars.get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                return id;
            }
        }
        return null;
    }

    private void setTorch(PluginCall call, boolean on) {
        try {
            CameraManager cm = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
            // The camera is looked up again on each call, so enable and disable pick the same
            // camera as long as the camera list stays the same.
            String id = cameraComFlash(cm);
            if (id == null) {
                // "sem_flash" is the rejection message JavaScript receives when no camera has a
                // flash.
                call.reject("sem_flash");
                return;
            }
            // This can throw, for example when the camera is in use. The catch below passes the
            // exception message to reject.
            cm.setTorchMode(id, on);
            call.resolve();
        } catch (Exception e) {
            call.reject(e.getMessage());
        }
    }

    @PluginMethod
    public void enable(PluginCall call) { setTorch(call, true); }

    @PluginMethod
    public void disable(PluginCall call) { setTorch(call, false); }

    @PluginMethod
    public void isAvailable(PluginCall call) {
        JSObject ret = new JSObject();
        try {
            CameraManager cm = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
            // Any lookup error becomes available: false rather than a rejection.
            ret.put("available", cameraComFlash(cm) != null);
        } catch (Exception e) {
            ret.put("available", false);
        }
        call.resolve(ret);
    }
}
