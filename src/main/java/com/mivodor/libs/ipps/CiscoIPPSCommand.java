package com.mivodor.libs.ipps;

import java.io.Serializable;

// common type for all of the commands
public class CiscoIPPSCommand implements Serializable {
}
