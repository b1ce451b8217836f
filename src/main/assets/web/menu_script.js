javascript:(function () {
  /* Picks the current career (user_majr) in the system's menu: each list in the page or its frames
     that offers it. Retried every second by the app until every document has loaded, then stopped
     through Udeapp. */
  var career = "user_majr";
  var docs = [document];
  for (var i = 0; i < window.frames.length; i++) {
    try { docs.push(window.frames[i].document); } catch (e) { }
  }
  for (var k = 0; k < docs.length; k++) {
    if (docs[k].readyState != "complete") return;
  }
  for (var m = 0; m < docs.length; m++) {
    var lists = docs[m].getElementsByTagName("select");
    for (var s = 0; s < lists.length; s++) {
      var list = lists[s];
      for (var o = 0; o < list.options.length; o++) {
        var option = list.options[o];
        if ((option.value == career || option.text == career) && list.selectedIndex != o) {
          list.selectedIndex = o;
          if (list.onchange) list.onchange();
        }
      }
    }
  }
  if (window.Udeapp) Udeapp.stopMenuInjector();
})()
