// Stand-in for the AppLovin ad SDK's configuration, handed to the initialisation listener; it
// carries nothing.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
