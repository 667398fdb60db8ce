// Tapping a verse writes its id to the console, where AndininyActivity's console handler reads it.
$(function () {
    $('span.and').on('click', function () {
        console.log(this.id);
    });
});
