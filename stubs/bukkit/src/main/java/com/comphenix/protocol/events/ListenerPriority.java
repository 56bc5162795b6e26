// Stand-in for ProtocolLib's ListenerPriority: listeners run in this order.
package com.comphenix.protocol.events;

public enum ListenerPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
