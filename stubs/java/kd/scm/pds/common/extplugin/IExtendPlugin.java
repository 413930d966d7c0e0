package kd.scm.pds.common.extplugin;

import java.io.Serializable;

/** Replacement for the sourcing module's marker of a class that an extension key can name. */
public interface IExtendPlugin extends Serializable {
}
