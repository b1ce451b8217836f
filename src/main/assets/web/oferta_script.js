javascript:(function () {
  /* Fills the current career (user_majr) in the class-offer ("oferta") search form: the majrp field
     of any form in the page or its frames. Retried every second by the app until every document has
     loaded, then stopped through Udeapp. */
  var career = "user_majr";
  var docs = [document];
  for (var i = 0; i < window.frames.length; i++) {
    try { docs.push(window.frames[i].document); } catch (e) { }
  }
  for (var k = 0; k < docs.length; k++) {
    if (docs[k].readyState != "complete") return;
  }
  for (var m = 0; m < docs.length; m++) {
    var forms = docs[m].forms;
    for (var f = 0; f < forms.length; f++) {
      var fields = forms[f].elements;
      for (var e = 0; e < fields.length; e++) {
        var field = fields[e];
        if (!field.name || field.name.toLowerCase() != "majrp") continue;
        if (field.tagName.toLowerCase() == "select") {
          for (var o = 0; o < field.options.length; o++) {
            if (field.options[o].value == career || field.options[o].text == career) field.selectedIndex = o;
          }
        } else if (field.type != "hidden") {
          field.value = career;
        }
      }
    }
  }
  if (window.Udeapp) Udeapp.stopOfertaInjector();
})()
