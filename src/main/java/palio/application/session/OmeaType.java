package palio.application.session;

import java.util.Map;
import java.util.TreeMap;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.ObjectSpace;
import torn.omea.gui.functions.OmeaPoolFunctionGenerator;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.sets.SimpleSetModel2;

/**
 * Abstract base class for representing a single meta-data type in OMEA repository.
 */
public abstract class OmeaType
{
/**
 * A set model of all objects of this type, created lazily by {@link #all()}.
 */
  protected OmeaObjectSetModel fullSet;

  private final OmeaEnvironment environment;
  private final String type;

/**
 * Full name of this type. This name is used when the pool is retrieved from the context's metadata.
 * @see #pool()
 */
  public final String type()
  {
    return type;
  }

/**
 * The environment, in which this type was defined.
 */
  public OmeaEnvironment environment()
  {
    return environment;
  }

/**
 * Convenience method for retrieving the <code>OmeaContext</code> for this type. Returns the same result as
 * <code>environment().context()</code>.
 */
  public final OmeaContext context()
  {
    return environment.context();
  }

/**
 * The pool for this type. It is retrieved from the context's metadata on every call.
 * @see #type()
 */
  public final SimplePool pool()
  {
    return (SimplePool) context().getMetaData().getPool(type());
  }

/**
 * An object space containing all the objects of this type.
 */
  public final ObjectSpace space()
  {
    return Spaces.omeaPool( pool() );
  }

/**
 * A text localized in this session.
 */
  public abstract String lang(String text, String... args);

  protected OmeaType(OmeaEnvironment environment, String type)
  {
    this.environment = environment;
    this.type = type;

    // The environment receives this object before any subclass constructor body has run, so
    // subclass fields are still unset when it is registered.
    environment.register(this);
  }

  private OmeaPoolFunctionGenerator generator = null;

  /**
   * The generator is built from the pool found on the first call and then kept, so later pool
   * lookups in the metadata do not reach it.
   */
  public OmeaPoolFunctionGenerator generator()
  {
    if( generator == null )
      generator = new OmeaPoolFunctionGenerator(pool(), context());

    return generator;
  }

  private Map<String, ObjectFunctionModel<OmeaObjectId, ?>> cachedFunctions = null;

  /**
   * Each named reference is converted once, and the converted model is reused on later calls with
   * the same name.
   */
  public ObjectFunctionModel<OmeaObjectId, OmeaObjectId> reference(String name)
  {
    if( cachedFunctions == null )
      cachedFunctions = new TreeMap();

    ObjectFunctionModel<OmeaObjectId, ?> cachedFunction = cachedFunctions.get(name);
    if( cachedFunction == null )
    {
      cachedFunction = generator().convert(OmeaFunctions.reference(pool(), name));
      cachedFunctions.put(name, cachedFunction);
    }

    return (ObjectFunctionModel<OmeaObjectId, OmeaObjectId>) cachedFunction;
  }

  public ObjectFunctionModel<OmeaObjectId, Object> attribute(String name)
  {
      return attribute(name, Object.class);
  }

  public <K> ObjectFunctionModel<OmeaObjectId, K> attribute(String name, Class<K> clazz)
  {
    if( cachedFunctions == null )
      cachedFunctions = new TreeMap();

    String cacheKey = name + ':' + clazz.getName();
    ObjectFunctionModel<OmeaObjectId, ?> cachedFunction = cachedFunctions.get(cacheKey);
    if( cachedFunction == null )
    {
      cachedFunction = generator().convert( OmeaFunctions.attribute(pool(), name), clazz);
      cachedFunctions.put(cacheKey, cachedFunction);
    }

    return (ObjectFunctionModel<OmeaObjectId, K>) cachedFunction;
  }

  private ObjectFunctionModel<OmeaObjectId, ?> cachedKey = null;

  public <K> ObjectFunctionModel<OmeaObjectId, K> key(Class<K> clazz)
  {
    if( cachedKey == null )
      cachedKey = generator().convert(OmeaFunctions.key(pool()), clazz);

    return (ObjectFunctionModel<OmeaObjectId, K>) cachedKey;
  }

  private AbstractPresentation<OmeaObjectId> cachedPresentationForTree = null;

  /**
   * The tree presentation is built once with createPresentation(true) and then reused. The list
   * presentation uses createPresentation(false) in the same way.
   */
  public AbstractPresentation<OmeaObjectId> cachedPresentationForTree()
  {
    if( cachedPresentationForTree == null )
      cachedPresentationForTree = createPresentation(true);

    return cachedPresentationForTree;
  }

  private AbstractPresentation<OmeaObjectId> cachedPresentationForList = null;

  public AbstractPresentation<OmeaObjectId> cachedPresentationForList()
  {
    if( cachedPresentationForList == null )
      cachedPresentationForList = createPresentation(false);

    return cachedPresentationForList;
  }

  public abstract AbstractPresentation<OmeaObjectId> createPresentation(boolean tree);

  /**
   * The set is created on the first call and kept afterwards. Because fullSet is protected, a
   * subclass may assign it before that call.
   */
  public OmeaObjectSetModel all()
  {
    if( fullSet == null )
      fullSet = new SimpleSetModel2(context(), Queries.all(pool()), environment, 0, true);
    
    return fullSet;
  }

}
