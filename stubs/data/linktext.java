// Job 4: a page with a LinkText (Style type 3): fire on it sends OPEN.LINK with its target.
Page page = new Page();
page.addText("Go to the ");
LinkText link = new LinkText(Defaults.DEFAULT_STYLE, "market");
page.addItem(new TextElement("market", link));
page.addItem(new TextElement("square", link));
page.addText(" and press fire.");
return page;
