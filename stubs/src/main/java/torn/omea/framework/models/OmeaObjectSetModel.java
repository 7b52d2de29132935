// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.framework.models;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.models.sets.ObjectSetModel;

/** A set model of OMEA object ids. */
public interface OmeaObjectSetModel extends ObjectSetModel<OmeaObjectId> {
}
