// Stand-in for the channel aggregator SDK's result callback: only the member H5GameActivity implements.
package prj.chameleon.channelapi;

import org.json.JSONObject;

public interface IDispatcherCb {

    void onFinished(int code, JSONObject data);
}
