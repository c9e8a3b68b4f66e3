// Stand-in for the Datalogic device SDK, which no registry serves: only what DatalogicPlugin calls.
package com.datalogic.device.configuration;

/** A group of settings, each a public field. */
public abstract class PropertyGroup {
}
