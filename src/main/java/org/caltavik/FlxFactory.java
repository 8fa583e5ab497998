/*
 * Starts the game and manages its display settings. The constructor reads config/DisplayOptions,
 * then command-line flags, into the resolution, fullscreen, vsync and framerate fields. It applies
 * the framerate limit, builds the blank or the Steam game API as a build macro chooses, applies
 * the resolution, and publishes itself and its graphics manager through FlxG. Initialize registers
 * the flixel game component and, when the API initializes, enables cloud storage and builds
 * achievements; OnExiting shuts the API down. changeResolution applies settings at runtime and can
 * write them back through saveDisplaySettings to the same file.
 */
package org.caltavik;

import Microsoft.Xna.Framework.Game;
import Microsoft.Xna.Framework.GraphicsDeviceManager;

import SSS.API.GameAPIManager;
import SSS.API.GameAPIOverlayPosition;
import SSS.API.eGameAPI;
import SSS.Managers.BTM.AchievementManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import precompiler.MACRO;

public  class  FlxFactory
	    extends Game
	{
		/**
		 * Built-in defaults, used when neither the options file nor the command line sets a value:
		 * 1280x720 windowed, with vsync and no framerate limit (cap 60).
		 */
		private int resX = 1280;
	    private int resY = 720;
	    private boolean _fullScreen = false;
	    private boolean _vsync = true;
	    private boolean _limitFramerate = false;
	    private int _maxFramerate = 60;

	    private GraphicsDeviceManager _graphics;

	    private FlxGame _flixelgame = null;

	    /**
	     * Entry point: all setup happens in the constructor before Run() starts the loop.
	     */
	    public static void main(String[] args) { new FlxFactory(args).Run(); }

	    public FlxFactory(String[] args)
	    {
	        _graphics = new GraphicsDeviceManager(this); 

	        Content().RootDirectory("Content");
	        
	        // Must run before FrameRateLimit and changeResolution below, because it fills the
	        // framerate and display fields they read.
	        _readArgs(args);
	        
	  	  	// The logical screen size stays 1280x720 whatever back-buffer size comes from the
	  	  	// config or flags.
	  	  	FlxG.width = 1280;
	  		FlxG.height = 720;
	  	    FrameRateLimit(_limitFramerate, _maxFramerate);
	  			   
		    // init API
		    if (MACRO.USE_BLANK_GAME_API)
		    {
		        GameAPIManager.BuildAPI(eGameAPI.BlankGameAPI);
		    }
		    else
		    {
		    	GameAPIManager.BuildAPI(eGameAPI.SteamGameAPI);
		    }
	  		
	  		
	  		// Update the Game API status
	  		if (GameAPIManager.GameAPI().Init())
	  		{
	  			// The overlay position is only set when Init() reports success.
	  			GameAPIManager.GameAPI().SetOverlayNotificationPosition(GameAPIOverlayPosition.PositionTopRight);
	  		}		
	
	  		// change resolution
	  		changeResolution( _fullScreen,  resX,  resY, _vsync, false);
	  			  
	  		
	  		FlxG.mouse.testBuildMouse();
	 
	  		FlxG.Game = this;
	  		FlxG.GraphicDeviceManager = _graphics;

	    }
	    
	    public void changeResolution(boolean _fullscreen, int _resX, int _resY, boolean _vsync , boolean _saveChanges)
	    {
	    	// setup stuff
	        this._fullScreen = _fullscreen;	
	    	// The fields are stored before anything is applied, so saveDisplaySettings writes the
	    	// requested values even if applying them fails.
	    	this.resX = _resX;
	    	this.resY = _resY;
	    	this._vsync = _vsync;

	        // apply changes to resX, resY, fullscreen
	        _graphics.PreferMultiSampling(false);

	        _graphics.PreferredBackBufferWidth(this.resX);
	        _graphics.PreferredBackBufferHeight(this.resY);
	        
	        _graphics.SynchronizeWithVerticalRetrace(this._vsync);

	        // ToggleFullScreen flips the mode, so it is called only when the requested state
	        // differs from the current one.
	        if (_fullScreen != _graphics.IsFullScreen())
	        {
	            _graphics.ToggleFullScreen();
	        }

	        
            // An error from ApplyChanges is printed and not rethrown; the fields keep the
            // requested values and, if asked, are still saved.
            try
            {
                _graphics.ApplyChanges();
            }
            catch (Exception e)
            {
                e.printStackTrace();  
            }

            if (_saveChanges == true)
            {	
            	saveDisplaySettings();
            }   
	    }
	    
	    
	    /**
	     * Updates the options file from the current fields and FlxG state. Nothing is written when
	     * the file, its DisplayOptions element or that element's children are missing. Only the
	     * width and height pair for the current mode changes: switching to fullscreen at 1920x1080
	     * leaves the stored windowed size as it was.
	     */
	    public void saveDisplaySettings()
	    {
		    Document dispOptDoc = Content().LoadXDocumentOutOfContent("config/DisplayOptions");
		    if(dispOptDoc != null)
		    {		
		        // item(0) returns null when no DisplayOptions element exists, which the next check
		        // catches.
		        Element elemDisplayOptions = (Element)dispOptDoc.getElementsByTagName("DisplayOptions").item(0);
		        if(elemDisplayOptions != null)
		        {
		        	if (elemDisplayOptions.hasChildNodes())
		        	{
		        		NodeList listOptions = elemDisplayOptions.getChildNodes();
		        			        		
		                // Explore options
			            for(int listOptionsId = 0; listOptionsId < listOptions.getLength(); listOptionsId++)
			            {
			            	Node node = listOptions.item(listOptionsId);
			                // Skips non-element children such as the whitespace text between
			                // elements.
			                if(node.getNodeType()== Node.ELEMENT_NODE)
			                {
			                    Element elem = (Element)node;
			                    String nodeName = elem.getNodeName();

			                    if (nodeName.equals("fullscreen")) 
			                    { 
			                    	elem.setAttribute("value", (_fullScreen==true ? "1" : "0"));
			                    }
			                    else
			                    if((_fullScreen==false) && (nodeName.equals("windowedWidth")))
			                    {
			                            elem.setAttribute("value", Integer.toString(this.resX));
			                    }
			                    else
			                    if((_fullScreen==false) && (nodeName.equals("windowedHeight")))
			                    {
			                            elem.setAttribute("value", Integer.toString(this.resY));
			                    }
			                    else
			                    if((_fullScreen==true) && (nodeName.equals("fullscreenWidth")))
			                    {
			                            elem.setAttribute("value", Integer.toString(this.resX));
			                    }
			                    else
			                    if((_fullScreen==true) && (nodeName.equals("fullscreenHeight")))
			                    {
			                            elem.setAttribute("value", Integer.toString(this.resY));
			                    }
			                    else
			                    if(nodeName.equals("stretched"))
			                    {
			                            elem.setAttribute("value", (FlxG.RenderingStreched() ? "1" :"0"));
			                    }
			                    else
			                    if(nodeName.equals("scale"))
			                    {
			                            elem.setAttribute("value", Float.toString(FlxG.RenderingScale()));
			                    }
			                    else
			                    if(nodeName.equals("vsync"))
			                    {
			                            elem.setAttribute("value", (_vsync ? "1" : "0"));
			                    }
			                }
			            }
			            Content().WriteXDocumentOutOfContent("config/DisplayOptions", dispOptDoc, true);
		        	}
		        }		
		   }
	    	
	    }
	    
	    /**
	     * Resolves startup display settings in three layers, each overriding the one before: the
	     * field defaults, then the options file, then command-line flags.
	     */
	    protected void _readArgs(String[] args)
	    {
	    	// Read config/DisplayOptions.xml
	        boolean bFullScreenArg = _fullScreen;
	        boolean bVSync = _vsync;
	        int iResXArg = this.resX;
	        int iResYArg = this.resY;
	        
	    	// get the file
	        Document dispOptDoc = Content().LoadXDocumentOutOfContent("config/DisplayOptions");
	        if(dispOptDoc != null)
	        {		
	            Element elemDisplayOptions = (Element)dispOptDoc.getElementsByTagName("DisplayOptions").item(0);
	            if(elemDisplayOptions != null)
	            {
	                if (elemDisplayOptions.hasChildNodes())
	            	{
	                	// decode all children
			            int wWindowed = iResXArg;
			            int hWindowed = iResYArg;
			            int wFullscreen = iResXArg;
			            int hFullscreen = iResYArg;
		                NodeList listOptions = elemDisplayOptions.getChildNodes();

		                // Explore options

		                for(int listOptionsId = 0; listOptionsId < listOptions.getLength(); listOptionsId++)
		                {
		                	Node node = listOptions.item(listOptionsId);
		                    if(node.getNodeType()== Node.ELEMENT_NODE)
		                    {
		                        Element elem = (Element)node;
		                        String nodeName = elem.getNodeName();

		                        if (nodeName.equals("fullscreen")) 
		                        { 
		                        	// Integer.parseInt throws NumberFormatException on a
		                        	// non-numeric value, and an absent attribute reads as an empty
		                        	// string. Only the scale option catches this; a bad value
		                        	// anywhere else propagates out of the constructor.
		                        	bFullScreenArg = (Integer.parseInt(elem.getAttribute("value")) > 0) ? true:false; 
		                        }
		                        else
		                        if(nodeName.equals("windowedWidth"))
		                        {
		                                wWindowed = Integer.parseInt(elem.getAttribute("value"));
		                        }
		                        else
		                        if(nodeName.equals("windowedHeight"))
		                        {
		                                hWindowed = Integer.parseInt(elem.getAttribute("value"));
		                        }
		                        else
		                        if(nodeName.equals("fullscreenWidth"))
		                        {
		                                wFullscreen = Integer.parseInt(elem.getAttribute("value"));
		                        }
		                        else
		                        if(nodeName.equals("fullscreenHeight"))
		                        {
		                                hFullscreen = Integer.parseInt(elem.getAttribute("value"));
		                        }
		                        else
		                        if(nodeName.equals("stretched"))
		                        {
		                                FlxG.RenderingStreched((Integer.parseInt(elem.getAttribute("value")) > 0));
		                        }
		                        else
		                        if(nodeName.equals("language"))
		                        {
		                                FlxG.Langage = elem.getAttribute("value");
		                                // getAttribute returns an empty string for an absent
		                                // attribute, so the length check keeps the previous
		                                // GuessLangage value in that case.
		                                String guess = elem.getAttribute("guess");
		                                if ( (guess != null) && (guess.length() > 0) )
		                                {
			                                FlxG.GuessLangage = (Integer.parseInt(guess) > 0);
		                                }
		                        }
		                        else
		                        if(nodeName.equals("vsync"))
		                        {
		                                bVSync  = (Integer.parseInt(elem.getAttribute("value")) > 0);
		                        }
		                        else
		                        if(nodeName.equals("framerate"))
		                        {
		                                // Both the limit and limitframerate attributes must be
		                                // present and numeric; these fields feed FrameRateLimit in
		                                // the constructor.
		                                this._limitFramerate = (Integer.parseInt(elem.getAttribute("limit")) > 0);
		                                this._maxFramerate = Integer.parseInt(elem.getAttribute("limitframerate"));
		                        }
		                        else
		                        if(nodeName.equals("scale"))
		                        {
		                            try
		                            {
		                                FlxG.RenderingScale(Float.parseFloat(elem.getAttribute("value")));
		                            }
		                            catch (Exception e)
		                            {
		                            	e.printStackTrace();
		                            }
		                        }
		                    }
		                }
		                
		                // The size pair is chosen from the file's fullscreen flag before the
		                // command-line flags are read. With fullscreen 0, windowedWidth 1024 and
		                // fullscreenWidth 1920, passing "-f 1" gives fullscreen at width 1024.
		                if (bFullScreenArg)
		                {
		                	iResXArg = wFullscreen;
		                	iResYArg = hFullscreen;
		                }
		                else
		                {
		                	iResXArg = wWindowed;
		                	iResYArg = hWindowed;			                	
		                }
			       }
	            }
	        }
	        
	        // Read Args
	        for (int i=0; i<args.length; i++)
	        {
	        	String arg = args[i];
	        	if (arg.equals("-f"))
	        	{
	        		i++;
	        		if (i<args.length)
	        		{
	        			bFullScreenArg = Integer.parseInt(args[i])>0;
	        		}
	        	}
	        	else if (arg.equals("-w"))
	        	{
	        		i++;
	        		if (i<args.length)
	        		{
	        			iResXArg = Integer.parseInt(args[i]);
	        		}	            		
	        	}	        	
	        	else if (arg.equals("-h"))
	        	{
	        		i++;
	        		if (i<args.length)
	        		{
	        			iResYArg = Integer.parseInt(args[i]);
	        		}	            		
	        	}	        	
	        	else if (arg.equals("-l"))
	        	{
	        		i++;
	        		if (i<args.length)
	        		{
	        			FlxG.Langage = args[i];
	        		}	            		
	        	}	        	
	        	else if (arg.equals("-v"))
	        	{
	        		i++;
	        		if (i<args.length)
	        		{
	        			bVSync = Integer.parseInt(args[i])>0;
	        		}	            		
	        	}  
	        }
	        

	        // only take things once read
	        this._fullScreen = bFullScreenArg;
	        this._vsync = bVSync;
	        this.resX = iResXArg;
	        this.resY = iResYArg;
		}

	   

	    @Override
	    protected void Initialize()
	    {
	    	_flixelgame = new FlxGame();
	    	// The caltavik game is registered as a component before super.Initialize(), which
	    	// initializes the registered components.
	    	Components().add(_flixelgame);
	    	
		  	// Update the Game API status
		  	if (GameAPIManager.GameAPI().Init())
		  	{
		  			// Cloud storage and achievements are set up only when this second Init() call
		  			// succeeds.
		  			GameAPIManager.GameAPI().SetCloudEnabled(true);
		  			AchievementManager.Instance().buildAchievements();
		  	}		
	  		
	        super.Initialize();
	    }

	  

		/************************************************************************************************
		 ************************************************************************************************
		 ** Exit management
		 ************************************************************************************************
		 ************************************************************************************************/
	  

	    @Override
		protected void OnExiting(Object sender, Object args) 
		{
	    	// Shuts down whichever game API the constructor built when the game exits.
	    	GameAPIManager.GameAPI().ShutDown();
		}
	  
}
