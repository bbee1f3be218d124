// Stand-in for JourneyMap's IClientPlugin: a client plugin, handed the client API when JourneyMap loads it.
package journeymap.api.v2.client;

public interface IClientPlugin {
    void initialize(IClientAPI jmClientApi);

    String getModId();
}
