package com.kwad.sdk.api;

import java.io.Serializable;

/**
 * Stand-in for the content SDK's scene, which the app passes on to its find tab.
 */
public class KsScene implements Serializable {
}
