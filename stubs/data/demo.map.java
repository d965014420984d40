// The game map: 4x4 sectors on the shipped layout Map/demo (8x8 cells a sector, one cell a layer:
// 0 at (2,2), 1 at (6,2), 2 at (2,6), 3 at (4,4)). The map asks for each sector it shows with
// 901.903(key), and sends 901.904(cursor) on fire; map.txt answers both on 901.902.
// Ids: view 901, mode 902, sector requests 903, select 904; 0 unused; -1 (NONE) no edge requests.
GameMap map = new GameMap();
return (GameMap) with(map, "multiSector", true, "originX", 0, "originY", 0, "width2", 4, "height2", 4,
		"mapName", "!Map/demo", "viewId", 901, "modeCode", 902, "layerCode", 903, "flagCode", 0,
		"targetId", 904, "activeMode", NONE);
