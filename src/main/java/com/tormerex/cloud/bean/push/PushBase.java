package com.tormerex.cloud.bean.push;

import java.io.Serializable;

/**
 * Base of the data items that pushes carry (e.g. InstructionAt); the code reads no common field.
 */
public class PushBase implements Serializable {
}
