package palio.application.util;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import torn.gui.ButtonPane;
import torn.gui.ComponentStyle;
import torn.gui.GrayFilter;
import torn.util.TextUtils;

/**
 * 
 * A l'aide de cette classe tu peux créer rapidement des differents types composants (menu, barres d'outil, etc.).
 *
 */
public class GUICreator implements SwingConstants	{

	//************************************************************
	// Declarations 
	//************************************************************
	
	/** If <code>true</code>, all buttons created by GUICreator can produce focus request. Default value is <code>false</code>. */
	private static boolean buttonsMayRequestFocus = false;
	
	/** Style of the buttons placed in button bars and button panels. If null, the buttons keep their default style. */
	private static ComponentStyle buttonBarButtonStyle;
	
	/** Composants de style pour les boutons presents dans les barres d'outils.
	 *  
	 */
	public static ComponentStyle toolBarButtonStyle;
	
	/** Change le composant de style a utiliser pour les boutons presents dans les barres d'outils.
	 * 
	 * @param newStyle le nouveau style
	 */	
	public static void	setToolBarButtonStyle( ComponentStyle newStyle )	{
		toolBarButtonStyle = newStyle;
	}
	
	/** Change le composant de style a utiliser pour les barres de bouton.
	 * 
	 * @param newStyle le nouveau style
	 */	
	public static void	setButtonBarButtonStyle( ComponentStyle newStyle )	{
		buttonBarButtonStyle = newStyle;
	}
	
    /**
     * Crée et retourne un bouton associe a l'action donnee. Le texte du bouton et l'ic&ocirc;ne seront definis avec les
	 * proprietes de l'action donnee.
     * @param action L'action.
     * @param alwaysAddText  Si <code>false</code> et que l'action a un proprietes de texte <code>SMALL_ICON</code>,
	 * elle fixe le text comme "tooltip" et utilise l'ic&ocirc;ne. Si <code>true</code>, l'action's <code>Name</code>,
	 * <code>SMALL_ICON</code>, <code>SHORT_DESCRIPTION</code> et <code>SMALL_ICON</code> sont ajoutes.
     * @param reqMargin Marges pour definir les marges pour les boutons. Si <code>null</code>, les marge par defaut
	 * sont utilisees.
     * @return Un bouton.
     */
    static public JButton	createButton( Action action, boolean alwaysAddText, Insets reqMargin )
    {
        ActionButton b = new ActionButton(action, alwaysAddText);
		// With requestFocusEnabled false, a mouse click does not take focus away from the current
		// component. Keyboard traversal can still reach the button.
		b.setRequestFocusEnabled( buttonsMayRequestFocus );
		if(reqMargin!=null)	b.setMargin(reqMargin);
        return b;
    }
    
    
    /**
     * Crée et retourne un bouton associe a l'action donnee. Le texte du bouton et l'ic&ocirc;ne seront definis avec les
	 * proprietes de l'action donnee.
     * @param action L'action.
     * @param alwaysAddText  Si <code>false</code> et que l'action a un proprietes de texte <code>SMALL_ICON</code>,
	 * elle fixe le text comme "tooltip" et utilise l'ic&ocirc;ne. Si <code>true</code>, l'action's <code>Name</code>,
	 * <code>SMALL_ICON</code>, <code>SHORT_DESCRIPTION</code> et <code>SMALL_ICON</code> sont ajoutes.
     * @return Un bouton.
     */
    static public JButton	createButton( Action action, boolean alwaysAddText )	{
        return createButton(action, alwaysAddText, null);
    }
    
    /**
     * Crée et retourne un bouton ordinaire (JButton).
     * @param name Le <code>Nom</code> du bouton. Si un caractère apparait devant la lettre du mot cle, elle definit un 
	 * mnemonique pour ce bouton et le caractère est enleve.
     * @return Un bouton boutton.
     */
    static public JButton	createButton( String name )	{
		return createButton( name, null );
	}
    
    /**
     * Crée et retourne un bouton ordinaire (JButton).
     * @param name Le <code>Nom</code> du bouton. Si un caractère apparait devant la lettre du mot cle, elle definit un 
	 * mnemonique pour ce bouton et le caractère est enleve.
     * @param icon Ic&ocirc;ne de bouton.
     * @return Un bouton bouton.
     */
    static public JButton	createButton( String name, Icon icon )	{
        JButton b = new JButton();
		b.setRequestFocusEnabled( buttonsMayRequestFocus );
        if(name!=null)	{
			// For example "&Save" shows "Save" with mnemonic 's'.
			b.setText( removeAmpersand(name));
			char mnemonic = getMnemonic(name);
			if(mnemonic!=0)	b.setMnemonic(mnemonic);
		}
		if(icon!=null)	b.setIcon(icon);
        return b;
    }
    
    /**
     * Crée et retourne un bouton bascule associe a l'action donnee, avec le style des boutons des barres d'outils.
     * @param action L'action.
     * @return Un bouton bascule.
     */
    static public JToggleButton	createToggleButton( Action action )	{
		JToggleButton b = new JToggleButton(action);
		// The toggle button gets the tool bar style, but not the focus setting used by the other
		// buttons.
		if(toolBarButtonStyle!=null)	toolBarButtonStyle.setupComponent( b );
		return b;
	}
    
	static public JButton createButton( Action action )
    {
		return createButton(action,false,null);
    }


    
    
    static private ActionButton createActionButton( Action action, boolean alwaysAddText )
    {
        ActionButton b = new ActionButton(action, alwaysAddText);
	b.setRequestFocusEnabled( buttonsMayRequestFocus );
        return b;
    }

    /**
     * Crée et retourne la barre du boutton a la destination bidirectionnel donnee. 
     * @param orientation Dictate le sens de disposition des boutton dans la barre 
     * (HORIZONTAL ou VERTICAL).
     * @param align Dictate la disposition des boutton sur le composant de base de 
     * la bar. 0, LEFT ou RIGHT si l'orientation == HORIZONTAL, et 
     * 0, TOP ou BOTTOM si vertical. Utilise 0 pour centrer la barre.
     * @param alwaysAddText Si le bouton aura les deux propriete de text-label 
     * present. Si faux, il aura des text-labels quand Action n'a pas la property 
     * SMALL_ICON. Si vrai, il aura des text-labels tout le temps.
     * @param reqMargin Marge par defaut pour les boutons. Si <code>null</code>, les
     * les marges par defaut pour les boutons seront utilisees.
     * @param buttonBarData Les actions, boutons et separateurs ("-") de la barre.
     * @throws IllegalArgumentException si orientation is not HORIZONTAL or VERTICAL, or 
     * if align does not fit the orientation.
     * @see javax.swing.SwingConstants
     */
    static public ButtonPane	createButtonBar( int orientation, int align, boolean alwaysAddText, Insets reqMargin, Object[] buttonBarData )	{
		// Verifie l'orientation.
		if(orientation!=HORIZONTAL && orientation!=VERTICAL ){
			throw new IllegalArgumentException("Illegal value for orientation");
		}
		// Verifie align
		if(align!=0
			&& ((orientation==HORIZONTAL && align!=LEFT && align!=RIGHT)
			|| (orientation==VERTICAL && align!=TOP && align!=BOTTOM))) {
			throw new IllegalArgumentException("Illegal value for align");
		}
		
        // Accepted combinations are HORIZONTAL with 0, LEFT or RIGHT, and VERTICAL with 0, TOP or
        // BOTTOM.
        ButtonPane buttonPane = new ButtonPane(orientation, align);
        if(reqMargin!=null)	buttonPane.setButtonMargin(reqMargin);
        // Each entry must be an Action, a JButton, or the string "-" for a separator. Anything
        // else, including null, throws.
        for (Object d : buttonBarData ) {
            if (d instanceof Action ) {
                ActionButton b = createActionButton ((Action)d, alwaysAddText);
                // The style is applied after the button is added. A null style leaves the button's
                // default look.
                buttonPane.addButton(b);
                // Utilise le style appropriate pour les boutons
				b.setButtonStyle( buttonBarButtonStyle );
            } else if (d instanceof JButton )	{
            	// Ready-made JButtons are added as given, without the bar style or the focus
            	// setting.
            	buttonPane.addButton ((JButton)d);
            } else if("-".equals(d) )	{
            	buttonPane.addSeparator();
            } else	{
				throw new IllegalArgumentException("Bad data used to create button bar");
			}
        }
		return buttonPane;
    }
         
    /**
     * Crée et retourne une barre de boutons horizontale et centree.
     * @param alwaysAddText Si le bouton aura les deux propriete de text-label 
     * present. Si faux, il aura des text-labels quand Action n'a pas la property 
     * SMALL_ICON. Si vrai, il aura des text-labels tout le temps.
     * @param buttonBarData Les actions, boutons et separateurs ("-") de la barre.
     * @see javax.swing.SwingConstants
     */	 
    static public ButtonPane	createButtonBar( 
		boolean alwaysAddText, Object[] buttonBarData
	)	{
		return createButtonBar( HORIZONTAL, 0, alwaysAddText, null, buttonBarData );
	}         
	
    static public JToolBar	createToolBar(boolean alwaysAddText, Object[] toolBarData) {
		JToolBar toolBar = new JToolBar();
        // Actions get styled ActionButtons. Any other Component is added unchanged, and "-" adds a
        // separator.
        for (Object d : toolBarData) {
            if (d instanceof Action ) {
                Action action = (Action)d;
                ActionButton b = createActionButton (action, alwaysAddText);
                toolBar.add(b);
                b.setButtonStyle( toolBarButtonStyle );
            } else if ( d instanceof Component ) {
                toolBar.add((Component)d);
            } else if ("-".equals(d)) {
                toolBar.addSeparator();
            } else {
				throw new IllegalArgumentException("Bad data used to create tool bar");
			}
        }
        return toolBar;
	}

    static public JToolBar	createToolBar(Object[] toolBarData) {
     return createToolBar(false, toolBarData);
	}

     
    /**
     * Creates without text label, but with icons and tooltips
     */
    public static JButton	createToolBarButton( Action action ) {
        return createToolBarButton(action,false,null);
    }
    
    /**
     * @param alwaysAddText If the button should have both text-label and icon, or 
     * only icon (if Action has SMALL_ICON property)
     * @param reqMargin Margin to set for the button. If <code>null</code>, default margins
     * for buttons are used.
     */
    public static JButton createToolBarButton(
    	Action action, boolean alwaysAddText, Insets reqMargin
    )	{
        ActionButton b = new ActionButton(action, alwaysAddText);
		b.setRequestFocusEnabled( buttonsMayRequestFocus );
    	if(reqMargin!=null)	b.setMargin(reqMargin);
        // Utilise le style pour les boutons dans les barres d'outils
    	b.setButtonStyle( toolBarButtonStyle );
        return b;
    }

    /**
     * This is our own class derived from JButton. It is doing two things:
     *
     * 1. It implements PropertyChangeListener, so that the button's properties will follow changes in Action properties.
     * 2. It automates some guesswork regarding how Action properties map to JButton properties. For example, Action's
	 * "SMALL_ICON" maps to either "Icon" or just "ToolTipText", Mnemo is stripped of & before applying to Name, etc.
     *
     */
    static private class ActionButton extends JButton implements PropertyChangeListener {

        //************************************************************
        // Declarations
        //************************************************************

		/** Un champs de type boolean avec l'ajout de text. */
        boolean textAdded = false;

		/** Icône affichée quand le bouton est désactivé. */
        javax.swing.Icon disabledIcon;

        /** Style de composant actuellement associe au bouton. */
        private torn.gui.ComponentStyle style;

        //************************************************************
        // Methods
        //************************************************************

        private ActionButton(Action action, boolean alwaysAddText) {
            // Action values are cast to String, Icon and KeyStroke here. A value of another type
            // throws ClassCastException. "SmallIconDisabled" is used only when SMALL_ICON is
            // present.
            String tx = (String)action.getValue( Action.NAME );
            String tip = (String)action.getValue( Action.SHORT_DESCRIPTION );
            Object o = action.getValue( Action.SMALL_ICON );
            Object odis = action.getValue( "SmallIconDisabled" );
			/** Quand null l'accelerateur n'a pas été defini. */
            Object accKey = action.getValue( Action.ACCELERATOR_KEY );

            if( o!=null ) {
                setIcon((javax.swing.Icon)o);
				if(odis!=null)	disabledIcon = (javax.swing.Icon)odis;
            }
            // Text goes below the icon and is centered on it. With no icon, the text becomes the
            // whole label.
            if( o==null || alwaysAddText ) {
                setVerticalTextPosition( javax.swing.SwingConstants.BOTTOM );
                setHorizontalTextPosition( javax.swing.SwingConstants.CENTER );
                if( tx!=null )	{
                    setText( removeAmpersand(tx) );
                    char mnemo = GUICreator.getMnemonic(tx);
                    if(mnemo!=0)	setMnemonic(mnemo);
                }
                if( tip!=null )	setToolTipText( removeAmpersand(tip) );
                textAdded = true;
            }
            else	{
				// Le text n'a pas été definit, utilise le text comme infobulle.
                if( tip!=null )	{
                    // For icon-only buttons, SHORT_DESCRIPTION is the tooltip, with NAME as the
                    // fallback.
                    setToolTipText( removeAmpersand(tip) );
				} else if( tx!=null )	{
                    setToolTipText( removeAmpersand(tx) );
				}
				// propertyChange reads this flag to decide whether later NAME changes reach the
				// label.
				textAdded = false; // The textLabel hasn't been added.
            }
             
			// Utilise l'action l'ecouteur
            addActionListener( action );
			// Ajout d'un ecouteur
            action.addPropertyChangeListener( new PropertyChangeProxy(action,this) );

            // The button starts with the action's current enabled state. Later changes arrive
            // through the proxy registered just above.
            setEnabled( action.isEnabled() );

            if(accKey != null) {
                setAccelerator((KeyStroke)accKey);
            }
        }

        /** Ajout un style a un bouton.
         * 
         * @param newStyle nouveau style de bouton
         */
        public void	setButtonStyle( torn.gui.ComponentStyle newStyle )	{
            style = newStyle;
            if(style!=null)	style.setupComponent(this);
        }
         
		/**
		 * A look-and-feel switch resets UI properties, so the style is applied again after
		 * super.updateUI(). JButton's constructor also calls this method before style is set,
		 * which is why the null check is needed.
		 */
		public void	updateUI()	{
            super.updateUI();
            if(style!=null)	style.setupComponent(this);
		}
			
        /**
         * When the action gave no "SmallIconDisabled" icon, a grayed copy of the current icon is
         * derived on each call (createDisabledIcon caches it per icon). This works only for
         * ImageIcon. Any other Icon type leaves the result null.
         */
        public javax.swing.Icon	getDisabledIcon()	{
			if(disabledIcon==null)	{
                javax.swing.Icon ico = getIcon();
                if(ico!=null && ico instanceof javax.swing.ImageIcon) {
                	return createDisabledIcon( (javax.swing.ImageIcon)ico );
				}
			}
			return disabledIcon;
        }

		/**
		 * JButton has no accelerator property of its own. The key stroke is registered as
		 * WHEN_IN_FOCUSED_WINDOW, so it clicks the button while any component in the window has
		 * focus.
		 */
		private void	setAccelerator( KeyStroke k )	{
            registerKeyboardAction(
                new ActionListener()
                {
                    public void actionPerformed( ActionEvent e )
                    {
                        doClick();
                    }
                },
                k,
                JComponent.WHEN_IN_FOCUSED_WINDOW
            );
		}

        public void propertyChange(java.beans.PropertyChangeEvent e)
        {
            if (e.getPropertyName().equals( Action.NAME ) )
            {
                // The name is shown only when the constructor put text on the button. Icon-only
                // buttons ignore NAME changes. The mnemonic follows the new name.
                if (textAdded)
                {
                    setText( removeAmpersand((String)e.getNewValue()));
                    char mnemo = GUICreator.getMnemonic((String)e.getNewValue());
                    if(mnemo!=0)	setMnemonic(mnemo);
                    revalidate();
                    repaint();
                }
            }
            else if (e.getPropertyName().equals( Action.SHORT_DESCRIPTION ))
            {
                setToolTipText( e.getNewValue()!=null? removeAmpersand((String)e.getNewValue()) :null);
            }
            else if (e.getPropertyName().equals( Action.SMALL_ICON ))
            {
                javax.swing.Icon icon = (javax.swing.Icon)e.getNewValue();
                setIcon(icon);
                revalidate();
                repaint();
            }
            else if (e.getPropertyName().equals( "SmallIconDisabled" ))
            {
                javax.swing.Icon icon = (javax.swing.Icon)e.getNewValue();
				disabledIcon = icon;
                revalidate();
                repaint();
            }
            else if ("enabled".equals(e.getPropertyName()))
            {
                // The "enabled" property carries a Boolean, as AbstractAction fires it.
                Boolean newValue = (Boolean)e.getNewValue();
                setEnabled(newValue.booleanValue());
                repaint();
            }
            else if (e.getPropertyName().equals( Action.ACCELERATOR_KEY ) && (e.getOldValue() != e.getNewValue()))
            {
                // The old stroke is unregistered first so the previous key no longer clicks the
                // button. Strokes are compared by identity.
                unregisterKeyboardAction ((KeyStroke)e.getOldValue());
                registerKeyboardAction(
                    new ActionListener()
                    {
                        public void actionPerformed( ActionEvent e )
                        {
                            doClick();
                        }
                    },
                    (KeyStroke)e.getNewValue(),
                    JComponent.WHEN_IN_FOCUSED_WINDOW
                );
                revalidate();
                repaint();
            }

        }	// Disabled icons cache
        private static Map disabledIconsCache = null;
        
        /**
         * This cache is separate from the GUICreator one, and it serves only the getDisabledIcon
         * call inside ActionButton. WeakHashMap keys let an entry drop once its normal icon is no
         * longer reachable. The method is synchronized because the map is shared static state.
         */
        static synchronized ImageIcon	createDisabledIcon( ImageIcon normalIcon )	{
			if(disabledIconsCache==null)	disabledIconsCache = new WeakHashMap();
            ImageIcon dico = (ImageIcon)disabledIconsCache.get(normalIcon);
            if(dico==null)	{
				dico = GrayFilter.createDisabledIcon(normalIcon);
                disabledIconsCache.put(normalIcon,dico);
			}
            return dico;
		}
	}

    /**
     * @return The string with its '&' characters removed.
     */
	public static String removeAmpersand( String orig )	{
		// Every '&' is removed, not only the first one. For example "A&B&C" becomes "ABC".
		return TextUtils.removeChars( orig, '&' );
	}

	/*****************************************************************
	 * Menus.
	 *****************************************************************/
    
    /**
     * Creates a JMenu. Should only be used internally. Use createMenu(String, Object[]) instead.
     */
    static private JMenu createMenu( Object[] menuData )
    {
        JMenu menu = new JMenu();
        // The first element must be the menu label, with '&' marking the mnemonic. The remaining
        // elements are items. An empty array throws.
        if(menuData.length==0 || !(menuData[0] instanceof String)) {
            throw new IllegalArgumentException (
                "Bad data used to create menu");
		}
        String name = (String)menuData[0];
		char mnemo = getMnemonic(name);
        menu.setText( removeAmpersand(name) );
		if(mnemo!=0)	menu.setMnemonic(mnemo);

        // A nested Object[] becomes a submenu in the same label-first format, to any depth.
        for (int i = 1; i < menuData.length; i++) {
            Object item = menuData[i];
            if (item instanceof Action )
                menu.add(new ActionMenuItem((Action)item));
            else if ("-".equals(item))
                menu.addSeparator();
            else if (item instanceof Object[] )
                menu.add(createMenu((Object[])item));
            else if (item instanceof JMenu )
                menu.add((JMenu)item);
            else if (item instanceof JMenuItem )
                menu.add((JMenuItem)item);
            else
                throw new IllegalArgumentException (
                    "Bad data used to create menu");
        }
        return menu;
    }

	static public JMenu	createMenu( String label, Object[] menuItems )	{
		// The label given to the constructor is overwritten with its '&' removed. A null label
		// throws in getMnemonic.
		JMenu menu = new JMenu(label);
		char mnemo = getMnemonic(label);
        menu.setText( removeAmpersand(label) );
		if(mnemo!=0)	menu.setMnemonic(mnemo);

        for ( Object item : menuItems) {
			// Only this method skips null entries. The other builders reject null as bad data.
			if(item==null)	continue;
            if (item instanceof Action )
                menu.add(new ActionMenuItem((Action)item));
            else if ("-".equals(item))
                menu.addSeparator();
            else if (item instanceof Object[] )
                menu.add(createMenu((Object[])item));
            else if (item instanceof JMenu )
                menu.add((JMenu)item);
            else if (item instanceof JMenuItem )
                menu.add((JMenuItem)item);
            else
                throw new IllegalArgumentException (
                    "Bad data used to create menu");
        }
        return menu;
	}



    /** Creates a context menu.
     */
    static public JPopupMenu	createPopupMenu( Object[] popupMenuData )	{
        JPopupMenu popupMenu = new JPopupMenu();
        for (Object o : popupMenuData ) {
            if (o instanceof Action ) {
                Action action = (Action)o;
                JMenuItem menuItem = new ActionMenuItem (action);
				// Tool-tip sur le menuItem.
                Object tip = action.getValue( Action.SHORT_DESCRIPTION );
                // The tooltip is set once here. ActionMenuItem does not follow later
                // SHORT_DESCRIPTION changes.
                if( tip!=null )	{
                    menuItem.setToolTipText( (String)tip );
                }
                popupMenu.add(menuItem);
            }
            else if ("-".equals(o))
                popupMenu.addSeparator();
            else if (o instanceof Object[] )
                popupMenu.add(createMenu((Object[])o));
            else if (o instanceof JMenu )
                popupMenu.add((JMenu)o);
            else if (o instanceof JMenuItem )
                popupMenu.add((JMenuItem)o);
            else
                throw new IllegalArgumentException (
                    "Bad data used to create popup menu");
        }
        return popupMenu;
    }

    /*****************************************************************
     * Menus.
     *****************************************************************/

    /** Creates menu bar.
     */
    static public JMenuBar	createMenuBar( Object[] menuBarData )	{
        JMenuBar menuBar = new JMenuBar();
        for (Object o : menuBarData ) {
            // "-" adds horizontal glue, so every menu after it is pushed to the right edge of the
            // bar.
            if (o instanceof Object[] )
                menuBar.add(createMenu((Object[])o));
            else if ("-".equals(o))
                menuBar.add(Box.createHorizontalGlue());
            else if (o instanceof JMenu )
                menuBar.add((JMenu)o);
            else
                throw new IllegalArgumentException (
                    "Bad data used to create menu bar");
        }
        return menuBar;
    }

    /**
     * Creates a menu item bound to the given action.
     */
    static public JMenuItem	createMenuItem( Action action ){
		return new ActionMenuItem( action );
	}
	
    private static class ActionMenuItem extends JMenuItem implements PropertyChangeListener
    {
		javax.swing.Icon disabledIcon;

		/** Held here, so the action reaches it only through a proxy and lets this item be collected. */
		PropertyChangeListener nameListener;

        private ActionMenuItem(Action action)
        {
            String name = (String)action.getValue( Action.NAME );
            Object accKey = action.getValue( Action.ACCELERATOR_KEY );
            // Menu items read "MenuItemIcon", not SMALL_ICON, so they stay without an icon unless
            // the action sets that key. The disabled icon is used only together with it.
            Object icon = action.getValue( "MenuItemIcon" );
            Object disIcon = action.getValue( "MenuItemIconDisabled" );

            if (name != null)
            {
                setText(removeAmpersand(name));
				char mnemo = GUICreator.getMnemonic(name);
                if(mnemo!=0)	setMnemonic(mnemo);
            }
            // JMenuItem has a real accelerator property, which also shows the key stroke in the
            // menu.
            if (accKey != null)	setAccelerator((KeyStroke)accKey);
            if (icon != null)
				{
	                setIcon((javax.swing.Icon)icon);
					if(disIcon!=null)	disabledIcon = (javax.swing.Icon)disIcon;
				}

            addActionListener(action);
            action.addPropertyChangeListener(new PropertyChangeProxy(action,this));
            // A second listener, through a proxy as well, that also refreshes the mnemonic on NAME
            // changes. Both listeners receive every event.
            action.addPropertyChangeListener(new PropertyChangeProxy(action, nameListener =
                new PropertyChangeListener() {
                    public void propertyChange(java.beans.PropertyChangeEvent e)
                    {
                        if (e.getPropertyName().equals( Action.NAME ) )
                        {
                            setText(removeAmpersand((String)e.getNewValue()));
					   		char mnemo = GUICreator.getMnemonic((String)e.getNewValue());
					    	if(mnemo!=0)	setMnemonic(mnemo);
                            revalidate();
                            repaint();
                        }
                        else if (e.getPropertyName().equals( Action.ACCELERATOR_KEY ) )
                        {
                            if (e.getOldValue() != e.getNewValue())
                                setAccelerator((KeyStroke) e.getNewValue());
                            revalidate();
                            repaint();
                        }
                    }
                }));
            setEnabled(action.isEnabled());
        }
        
		public javax.swing.Icon  getDisabledIcon()	{
			if(disabledIcon==null)	{
				javax.swing.Icon ico = getIcon();
				if(ico!=null && ico instanceof javax.swing.ImageIcon) {
					return GUICreator.createDisabledIcon( (javax.swing.ImageIcon)ico );
				}
			}
			return disabledIcon;
		}
	   
		public void propertyChange(java.beans.PropertyChangeEvent e)	{
			if (e.getPropertyName().equals( Action.NAME ) )	{
				String text = removeAmpersand((String)e.getNewValue());
				setText(text);
				revalidate();
				repaint();
			}
			else if (e.getPropertyName().equals( "MenuItemIcon" ) )
			{
				Object icon = e.getNewValue();
				setIcon((javax.swing.Icon) icon);
				revalidate();
				repaint();
			}
			else if (e.getPropertyName().equals( "MenuItemIconDisabled" ) )
			{
				Object icon = e.getNewValue();
				disabledIcon = (javax.swing.Icon) icon;
				revalidate();
				repaint();
			}
			else if ("enabled".equals(e.getPropertyName()))
			{
				Boolean newValue = (Boolean)e.getNewValue();
				setEnabled(newValue.booleanValue());
				repaint();
			}
			else if (e.getPropertyName().equals( Action.ACCELERATOR_KEY ) && (e.getOldValue() != e.getNewValue())) {
				unregisterKeyboardAction ((KeyStroke)e.getOldValue());
				registerKeyboardAction(
					new ActionListener()
					{
						public void actionPerformed( ActionEvent e )
						{
							doClick();
						}
					},
					(KeyStroke)e.getNewValue(),
					JComponent.WHEN_IN_FOCUSED_WINDOW
				);
				revalidate();
				repaint();
			}
		}		
	}
	
    static public JPanel	createButtonPanel(int orientation, int align, int gap ) {
		return new ButtonPanel(orientation,align,gap);
	}

    static public JPanel	createButtonPanel( Action buttonActions[] ){
		// Defaults are horizontal, centered, a 2 pixel gap, and text only for actions without
		// SMALL_ICON.
		return createButtonPanel( HORIZONTAL, 0, 2, false, buttonActions );
	}
	
    static public JPanel	createButtonPanel(
    	int orientation, int align, int gap, boolean alwaysAddText, Action buttonActions[] 
    )	{
		// Vérifie l'orientation.
        if(orientation!=HORIZONTAL && orientation!=VERTICAL)	{
			throw new IllegalArgumentException("Illegal value for orientation");
		}
		// Vérifie align
        if(align!=0
			&& ((orientation==HORIZONTAL && align!=LEFT && align!=RIGHT)
			|| (orientation==VERTICAL && align!=TOP && align!=BOTTOM)))	{
			throw new IllegalArgumentException("Illegal value for align");
		}
		
        // Buttons added to this panel go into its inner grid, not directly into the outer panel.
        JPanel buttonPane = new ButtonPanel(orientation, align, gap);
		int nbuttons = buttonActions.length;
        for (int i=0; i<nbuttons; i++)	{
			Action action = buttonActions[i];
            ActionButton b = createActionButton(action, alwaysAddText);
            buttonPane.add(b);
            // Utilise le style pur les boutons.
			b.setButtonStyle( buttonBarButtonStyle );
		}
		return buttonPane;
	}
	
    static private class ButtonPanel extends JPanel implements SwingConstants	{
		JPanel	insidePane;
  		
		private ButtonPanel(int orientation, int align,int gap)	{
			super(null);
			GridBagConstraints edge = null;
			// SwingConstants.CENTER is 0, so align 0 centers the buttons. The outer FlowLayout has
			// zero gaps and gives insidePane its preferred size, so the grid does not stretch to
			// the panel width.
			switch(align)	{
				case LEFT:
					setLayout( new FlowLayout(FlowLayout.LEFT,0,0) );
					break;
				case CENTER:
					setLayout( new FlowLayout(FlowLayout.CENTER,0,0) );
					break;
				case RIGHT:
					setLayout( new FlowLayout(FlowLayout.RIGHT,0,0) );
					break;
				case TOP:
				case BOTTOM:
					// The column keeps its preferred size, centred on the top or bottom edge.
					setLayout( new GridBagLayout() );
					edge = new GridBagConstraints();
					edge.weighty = 1;
					edge.anchor = align==TOP ? GridBagConstraints.NORTH : GridBagConstraints.SOUTH;
					break;
			}
			switch(orientation)	{
				case HORIZONTAL:
					// Zero columns means one row of any length. Grid cells are equal, so every
					// button gets the size of the largest one, and gap is the horizontal space
					// between them.
					insidePane = new JPanel( new GridLayout(1,0,gap,0) );
					break;
				case VERTICAL:
					// One column of any length, with gap as the vertical space between buttons.
					insidePane = new JPanel( new GridLayout(0,1,0,gap) );
					break;
			}
			// super.add is required here because this class overrides add(Component) to forward
			// into insidePane. Calling the override would try to add insidePane to itself.
			super.add(insidePane, edge);
		}
		/**
		 * Only add(Component), add(Component, int), remove(Component), remove(int) and removeAll are
		 * forwarded to insidePane. Other add overloads still act on the outer panel.
		 */
		public Component add(Component comp)	{
			insidePane.add(comp);
			return comp;
		}
		public Component add(Component comp,int at)	{
			insidePane.add(comp,at);
			return comp;
		}
		public void remove(Component comp)	{
			insidePane.remove(comp);
		}
		public void remove(int at)	{
			insidePane.remove(at);
		}
		public void removeAll()	{
			insidePane.removeAll();
		}
	}

    
	//************************************************************
	// Inner Classes 
	//************************************************************

	/** Est utilisee pour permettre a un ecouteur de se detacher automatiquement de l'action si la cible
	 *  a ete collectee par le ramasse-miettes.
	 */
	static final class PropertyChangeProxy	implements PropertyChangeListener	{
		final Action action;	// on a besoin de l'action pour s'enlever.
		final WeakReference	ref_target;
		
		/**
		 * The action usually outlives its buttons and menu items. Holding the target only weakly
		 * lets a discarded component be collected even while the action still lists this proxy.
		 */
		PropertyChangeProxy( Action action, PropertyChangeListener target )	{
			this.action=action;
			ref_target = new WeakReference(target);
		}

		public void propertyChange( PropertyChangeEvent e )	{
			PropertyChangeListener target = (PropertyChangeListener)ref_target.get();
			if(target!=null)	{
				target.propertyChange(e);
			} else	{
				// The proxy is detached only when the action fires an event after the target has
				// been collected. Until then the proxy itself stays registered.
				action.removePropertyChangeListener(this);
			}
		}
	}
	
    // Disabled icons cache
    private static Map disabledIconsCache = null;
	
	/**
	 * This method uses a lazily created WeakHashMap keyed by the normal icon, so each icon is
	 * grayed once and reused. Menu items use this cache. Access is synchronized because the map is
	 * static.
	 */
	static synchronized javax.swing.ImageIcon	createDisabledIcon( javax.swing.ImageIcon normalIcon )	{
		if(disabledIconsCache==null)	disabledIconsCache = new WeakHashMap();
		javax.swing.ImageIcon dico = (javax.swing.ImageIcon)disabledIconsCache.get(normalIcon);
		if(dico==null)	{
			dico = GrayFilter.createDisabledIcon(normalIcon);
			disabledIconsCache.put(normalIcon,dico);
		}
		return dico;
	}

	/**
	 * The character after the first '&' is the mnemonic. For example "&Open" gives 'o' and "Save
	 * &As" gives 'a'. A label with no '&', or one ending in '&', gives 0, which callers take as
	 * "no mnemonic". A null label throws NullPointerException.
	 */
	public static char	getMnemonic( String label )	{
		int mnemoCharIndex = label.indexOf('&');
		if( mnemoCharIndex!=-1 && mnemoCharIndex<label.length() - 1 )	{
			// The result is lower case. JButton's setMnemonic(char) maps 'a'..'z' to the matching
			// key code, so 'o' still binds Alt+O.
			return Character.toLowerCase( label.charAt(mnemoCharIndex+1) );
		} else	{
			return 0;
		}
	}
	
}
