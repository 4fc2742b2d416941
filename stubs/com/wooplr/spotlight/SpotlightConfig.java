// Stand-in for the Spotlight library (not served by any registry here): only the members the app calls.
package com.wooplr.spotlight;

public class SpotlightConfig {
}
