package Microsoft.Xna.Framework.Graphics;

public class Texture2D extends Texture 
{
	public org.newdawn.slick.opengl.Texture TexImpl()
	{
		return m_texture;
	}
	
	/// access the opengl texture implementation 
	protected org.newdawn.slick.opengl.Texture m_texture;

	/// asset name
	protected String m_assetName;
	
	/// number of texture reference for this texture
	protected int m_refCount = 0;
	
	/// increase the texture reference
	public void increaseRefCount()
	{
		m_refCount ++;
	}
	
	/// texture width
	protected int Width;
	
	/// texture height
	protected int Height;
	
	public Texture2D(GraphicsDevice graphicsDevice, int width, int height)
	{
		this.Height = height;
		this.Width = width;
	}
	
	public Texture2D(GraphicsDevice graphicsDevice, int width, int height, boolean mipMap, SurfaceFormat format)
	{
		this.Height = height;
		this.Width = width;
	}
	
	public int Height()
	{
		return Height;
	}
	
	public int Width()
	{
		return Width;
	}

	/**
	 * Until setData is called m_texture is null, so bind() and id() need data loaded first.
	 */
	public void setData(org.newdawn.slick.opengl.Texture _texture, String _assetName)
	{
		m_texture = _texture;
		m_assetName = _assetName;
	}

	public void bind()
	{
		m_texture.bind();
	}
	
	public int id()
	{
		return m_texture.getTextureID();
	}
}
