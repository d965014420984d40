// Job 2: a running line. A ListNode read with its wrap flag set goes to the ticker (GameMain.addListener)
// and scrolls across the top of the screen, right to left.
ListNode news = new ListNode();
with(news, "wrap", true);
news.addText("News: the market opens at noon, the arena at dusk.");
return news;
