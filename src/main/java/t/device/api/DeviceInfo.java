/*
 * Plain holder of device identifiers plus brand and model, whose toString serializes every public
 * field to JSON with Gson.
 */
package t.device.api;

import com.google.gson.Gson;

public class DeviceInfo {
    public String idfa;
    public String idfv;
    public String anid;
    public String imei;
    public String oaid;
    public String deviceId;
    public String brand;
    public String model;

    @Override
    public String toString(){
        return new Gson().toJson(this);
    }
}
