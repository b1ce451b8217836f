javascript:(function () {
  /* Night-mode style for the documents frame_level frames down (0: the page itself, 1: its frames).
     Retried every second by the app until every such document has loaded, then stopped through Udeapp. */
  var level = frame_level;
  var docs = [document];
  for (var l = 0; l < level; l++) {
    var next = [];
    for (var i = 0; i < docs.length; i++) {
      var frames = docs[i].defaultView ? docs[i].defaultView.frames : [];
      for (var j = 0; j < frames.length; j++) {
        try { next.push(frames[j].document); } catch (e) { }
      }
    }
    docs = next;
  }
  if (docs.length == 0) return;
  for (var k = 0; k < docs.length; k++) {
    if (docs[k].readyState != "complete") return;
  }
  for (var m = 0; m < docs.length; m++) {
    var d = docs[m];
    if (d.getElementById("udeapp_night_mode")) continue;
    var style = d.createElement("style");
    style.id = "udeapp_night_mode";
    style.textContent = "html, body, table, tr, td, th, div, p, span, font, form { background-color: #121212 !important; color: #E0E0E0 !important; border-color: #424242 !important; }"
      + " a, a * { color: #90CAF9 !important; }"
      + " input, select, textarea, button { background-color: #1E1E1E !important; color: #E0E0E0 !important; }";
    (d.head || d.documentElement).appendChild(style);
  }
  if (window.Udeapp) Udeapp.stopNightModeInjector();
})()
