// Stands in for libGDX's TextureAtlas: one page texture; it reads no pack file.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.j;

public class f {
	j page;
	public f(com.badlogic.gdx.f.FileHandle packFile){
		page = new j(packFile);
	}
	/** createSprite: a sprite of the named region, sized by its caller */
	public d a(String name){
		// Never gives null, unlike libGDX, which gives null for an unknown region.
		return new d(page);
	}
	/** dispose */
	public void c(){
		page.c();
	}
}
